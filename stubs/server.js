// Stub server standing in for the upload service and Sentry's event intake (see README).
// Usage: node stubs/server.js APP_ID API_TOKEN [PORT] (default 8090); uploads are stored in ./uploads.
const fs = require('fs');
const http = require('http');
const path = require('path');
const zlib = require('zlib');

const [appId, apiToken, port = 8090] = process.argv.slice(2);

function formData(body, contentType) {
  const boundary = '--' + /boundary=([^;]+)/.exec(contentType)[1];
  const fields = {};
  let start = body.indexOf(boundary) + boundary.length + 2;
  for (let end; (end = body.indexOf(boundary, start)) >= 0; start = end + boundary.length + 2) {
    const part = body.subarray(start, end - 2);
    const split = part.indexOf('\r\n\r\n');
    const head = part.subarray(0, split).toString();
    const file = /filename="([^"]*)"/.exec(head);
    const data = part.subarray(split + 4);
    fields[/name="([^"]*)"/.exec(head)[1]] = file ? { name: path.basename(file[1]), data } : data.toString();
  }
  return fields;
}

http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (chunk) => chunks.push(chunk));
  req.on('end', () => {
    let body = Buffer.concat(chunks);
    if (req.method === 'POST' && req.url === '/upload') {
      const form = formData(body, req.headers['content-type']);
      if (form.app !== appId || form.token !== apiToken) {
        console.log(`upload refused: app ${form.app}, token ${form.token}`);
        res.writeHead(403);
        return res.end();
      }
      const dir = path.join('uploads', path.basename(form.app), path.basename(form.id));
      fs.mkdirSync(dir, { recursive: true });
      fs.writeFileSync(path.join(dir, form.file.name), form.file.data);
      console.log(`upload stored: ${path.join(dir, form.file.name)} (X-EM-AID: ${req.headers['x-em-aid']})`);
      res.writeHead(200);
    } else if (req.method === 'POST' && /^\/api\/\w+\/store\/?$/.test(req.url)) {
      if (req.headers['content-encoding'] === 'gzip') {
        body = zlib.gunzipSync(body);
      }
      const event = JSON.parse(body);
      const message = event.message || (event.exception && event.exception.values.map((e) => e.value).join('; '));
      console.log(`sentry ${event.level}: ${message} ${JSON.stringify(event.tags)}`);
      res.writeHead(200, { 'Content-Type': 'application/json' });
      res.write(JSON.stringify({ id: event.event_id }));
    } else {
      res.writeHead(404);
    }
    res.end();
  });
}).listen(port, '127.0.0.1', () => console.log(`stub server on http://localhost:${port} for app ${appId}`));
