// Stand-in for React Native's CLI (see README): `bundle` writes the entry file as the bundle, and a
// source map that maps each bundle line back to its line in the entry file.
const fs = require('fs');
const path = require('path');

const args = process.argv.slice(2);
const option = (name) => args[args.indexOf(name) + 1];
if (args[0] !== 'bundle' || option('--platform') !== 'android') {
  console.error('usage: cli.js bundle --platform android --dev BOOL --entry-file F --bundle-output B [--sourcemap-output M]');
  process.exit(1);
}
const entryFile = option('--entry-file');
const lines = fs.readFileSync(entryFile, 'utf8').split('\n');
const bundle = `var __DEV__ = ${option('--dev') === 'true'};\n${lines.join('\n')}`;
fs.writeFileSync(option('--bundle-output'), bundle);
if (args.includes('--sourcemap-output')) {
  // Bundle line 1 is the prelude; line i + 2 holds entry line i (VLQ: "AAAA", then one source line on).
  const mappings = ';' + lines.map((line, i) => (i === 0 ? 'AAAA' : 'AACA')).join(';');
  const map = { version: 3, file: path.basename(option('--bundle-output')), sources: [entryFile],
    sourcesContent: [lines.join('\n')], names: [], mappings };
  fs.writeFileSync(option('--sourcemap-output'), JSON.stringify(map));
}
console.log(`bundled ${entryFile} (${lines.length} lines)`);
