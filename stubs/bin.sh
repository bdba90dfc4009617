#!/usr/bin/env bash
# Stand-in for the Windows install's bin/ folder, which ImagingServer runs beside:
# links this machine's node as bin/nodejs/node.exe and unpacks bwip-js 1.7.4 (its server.js
# and demo.html at the package root) into bin/bwipjs. Run it from the project root.
set -e
cd "$(dirname "$0")/.."
mkdir -p bin/nodejs bin/bwipjs
ln -sf "$(command -v node)" bin/nodejs/node.exe
if [ ! -f bin/bwipjs/server.js ]; then
	pack=$(cd bin && npm pack --silent bwip-js@1.7.4)
	tar xzf "bin/$pack" -C bin/bwipjs --strip-components=1
	rm "bin/$pack"
fi
