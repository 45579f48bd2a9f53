// Replacement backend for tests and the start example: Parse Server (PostgreSQL storage) plus a small
// working replacement of the app's own HTTPS endpoints, which cannot be had (push-token registration,
// password-reset mails, the messages with the team). Loopback only: http on PARSE_PORT (default 1337),
// and https on HTTPS_PORT (443) for the app's host names, which a JVM hosts file maps to 127.0.0.1.
const fs = require('fs');
const path = require('path');
const http = require('http');
const https = require('https');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');
// The login screen finds the username for a typed email with a plain _User query, as the Parse
// servers it was written for allowed: emails are not a protected field here.
require('parse-server/lib/defaults').default.protectedFields._User['*'] = [];

const HOST = '127.0.0.1';
const PORT = parseInt(process.env.PARSE_PORT || '1337', 10);
const HTTPS_PORT = parseInt(process.env.HTTPS_PORT || '0', 10);
const TLS_DIR = process.env.TLS_DIR || '';
const MOUNT = '/parse';
const serverURL = `http://${HOST}:${PORT}${MOUNT}`;

// Keeps the mails Parse sends (password reset) where a test can read them: GET /__test/mail.
const sentMail = [];
const emailAdapter = {
  sendMail: async (m) => { sentMail.push({ kind: 'mail', to: m.to, subject: m.subject }); },
  sendPasswordResetEmail: async ({ link, user }) => { sentMail.push({ kind: 'passwordReset', to: user.get('email'), link }); },
  sendVerificationEmail: async ({ link, user }) => { sentMail.push({ kind: 'verify', to: user.get('email'), link }); },
};

const config = {
  databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5433/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  appId: 'lapz-test-app',             // the app's string resources parse_app_id / parse_client_key
  masterKey: 'lapz-test-master',
  clientKey: 'lapz-test-client',
  serverURL,
  publicServerURL: process.env.PARSE_PUBLIC_SERVER_URL || serverURL,
  filesAdapter: new FSFilesAdapter({ filesSubDirectory: 'lapz' }),
  appName: 'Lapz',
  emailAdapter,
  masterKeyIps: ['127.0.0.1', '::1', '::ffff:127.0.0.1'],
  allowClientClassCreation: true,
  enforcePrivateUsers: false,                  // users are found by name and email (login, team chat)
  convertEmailToLowercase: true,               // the login screen looks up the lowercased typed email
  fileUpload: { enableForPublic: false, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  logLevel: process.env.PARSE_LOG_LEVEL || 'info',
};
const master = { useMasterKey: true };

// Text fields of a multipart/form-data body (the app's MultipartUtility sends text parts only).
function formFields(req) {
  const boundary = /boundary=(.+)$/.exec(req.headers['content-type'] || '');
  const fields = {};
  if (!boundary) return fields;
  for (const part of req.body.toString('utf8').split('--' + boundary[1])) {
    const m = /name="([^"]+)"[^]*?\r\n\r\n([^]*)\r\n$/.exec(part);
    if (m) fields[m[1]] = m[2];
  }
  return fields;
}

// Asks Parse to mail the user a password-reset link; 404 when no user has that email.
async function resetPassword(req, res) {
  const email = (req.query.email || '').toLowerCase();
  const user = await new Parse.Query(Parse.User).equalTo('email', email).first(master);
  if (!user) return res.status(404).send('no user with that email');
  await Parse.User.requestPasswordReset(email);
  res.send('sent');
}

async function sendMessage(req, res) {
  const f = formFields(req);
  const message = new Parse.Object('Message');
  for (const key of ['toUserObjectId', 'toUserName', 'userDevice', 'fromUserName', 'fromUserObjectId', 'subject', 'messageBody']) {
    message.set(key, f[key] || '');
  }
  message.set('sentAt', Date.now());
  message.set('read', false);
  await message.save(null, master);
  res.send('sent');
}

// The messages between two users, oldest first; those sent to fromUserObjectId are then read.
async function fetchConversation(req, res) {
  const { fromUserObjectId: me, toUserObjectId: other } = formFields(req);
  const mine = new Parse.Query('Message').equalTo('fromUserObjectId', me).equalTo('toUserObjectId', other);
  const theirs = new Parse.Query('Message').equalTo('fromUserObjectId', other).equalTo('toUserObjectId', me);
  const messages = await Parse.Query.or(mine, theirs).ascending('sentAt').limit(1000).find(master);
  const unread = messages.filter((m) => m.get('toUserObjectId') === me && !m.get('read'));
  unread.forEach((m) => m.set('read', true));
  await Parse.Object.saveAll(unread, master);
  res.json(messages.map((m) => ['fromUserName', 'fromUserObjectId', 'toUserName', 'toUserObjectId', 'userDevice',
    'subject', 'messageBody', 'sentAt'].map((key) => m.get(key))));
}

async function unreadCount(req, res) {
  const count = await new Parse.Query('Message').equalTo('toUserObjectId', req.query.fromUserObjectId || '')
    .equalTo('read', false).count(master);
  res.type('text/plain').send(String(count));
}

async function registerDeviceToken(req, res) {
  const { token, userName } = req.body || {};
  if (!token) return res.status(400).type('text/plain').send('no token');
  const row = (await new Parse.Query('DeviceToken').equalTo('token', token).first(master)) || new Parse.Object('DeviceToken');
  row.set('token', token);
  row.set('userName', userName || '');
  await row.save(null, master);
  res.type('text/plain').send('ok');
}

const wrap = (fn) => (req, res, next) => fn(req, res).catch(next);

async function main() {
  const parse = new ParseServer(config);
  await parse.start();
  const app = express();
  app.use(MOUNT, parse.app);
  app.get(['/service/resetPassword', '/app/resetPassword', '/modulehubmd/resetPassword', '/api/resetPassword'], wrap(resetPassword));
  app.post('/modulehubmd/sendmessage', express.raw({ type: 'multipart/form-data' }), wrap(sendMessage));
  app.post('/modulehubmd/fetchmessageconversation', express.raw({ type: 'multipart/form-data' }), wrap(fetchConversation));
  app.get('/api/messageunreadcount', wrap(unreadCount));
  app.post('/api/registerDeviceToken', express.json(), wrap(registerDeviceToken));
  app.get('/__test/mail', (_req, res) => res.json(sentMail));

  const servers = [http.createServer(app).listen(PORT, HOST)];
  if (HTTPS_PORT && TLS_DIR) {
    servers.push(https.createServer({ key: fs.readFileSync(path.join(TLS_DIR, 'key.pem')),
      cert: fs.readFileSync(path.join(TLS_DIR, 'cert.pem')) }, app).listen(HTTPS_PORT, HOST));
  }
  await Promise.all(servers.map((s) => new Promise((ok, ko) => { s.once('listening', ok); s.once('error', ko); })));
  console.log(`parse-server ready on ${serverURL}`);
  const stop = async () => { servers.forEach((s) => s.close()); await parse.handleShutdown?.(); process.exit(0); };
  process.on('SIGTERM', stop);
  process.on('SIGINT', stop);
}

main().catch((e) => { console.error('parse-server failed to start', e); process.exit(1); });
