#!/bin/sh
# Stand-in for the news site, which cannot be had here: serves the feed file given as $1
# (default: stubs/sample-feed.xml) at http://localhost:8765/feed, the app's site_url, and the
# files beside it (images the feed names) under their own names.
set -e
feed=$(realpath "${1:-$(dirname "$0")/sample-feed.xml}")
dir=$(mktemp -d)
cp -r "$(dirname "$feed")"/. "$dir"
cp "$feed" "$dir/feed"
cd "$dir"
exec python3 -m http.server 8765 --bind 127.0.0.1
