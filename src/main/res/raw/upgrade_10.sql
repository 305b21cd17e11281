-- Upgrade to schema version 10. The database is a cache of what the server holds, so it is
-- rebuilt in the current form. The stored session goes too, and the user signs in again.
DROP VIEW IF EXISTS chat_log;
DROP TABLE IF EXISTS messages;
DROP TABLE IF EXISTS autojoin;
DROP TABLE IF EXISTS emoticons;
DROP TABLE IF EXISTS rooms;
DROP TABLE IF EXISTS users;
DROP TABLE IF EXISTS sessions;
DROP TABLE IF EXISTS groups;
CREATE TABLE groups (
  id INTEGER PRIMARY KEY,
  name TEXT,
  roster_version TEXT,
  emoticon_version TEXT
);
CREATE TABLE sessions (
  user_id INTEGER NOT NULL,
  group_id INTEGER NOT NULL,
  type INTEGER NOT NULL DEFAULT 0,
  active INTEGER NOT NULL DEFAULT 0,
  jid TEXT,
  name TEXT,
  mention_name TEXT,
  email TEXT,
  title TEXT,
  photo_url TEXT,
  refresh_token TEXT,
  oauth_token TEXT,
  oauth_expiration INTEGER NOT NULL DEFAULT 0,
  xmpp_auth_token TEXT,
  xmpp_auth_expiration INTEGER NOT NULL DEFAULT 0,
  add_live_id INTEGER NOT NULL DEFAULT 0,
  time_format_24_hour INTEGER NOT NULL DEFAULT 0,
  UNIQUE (user_id, group_id)
);
CREATE TABLE users (
  id INTEGER PRIMARY KEY,
  jid TEXT,
  name TEXT,
  nickname TEXT,
  mention_name TEXT,
  normalized_name TEXT,
  email TEXT,
  title TEXT,
  photo_url TEXT,
  timezone TEXT,
  is_guest INTEGER NOT NULL DEFAULT 0,
  version TEXT
);
CREATE INDEX users_jid ON users (jid);
CREATE TABLE rooms (
  id INTEGER PRIMARY KEY,
  jid TEXT,
  group_id INTEGER NOT NULL DEFAULT 0,
  owner_id INTEGER NOT NULL DEFAULT 0,
  name TEXT,
  normalized_name TEXT,
  topic TEXT,
  privacy TEXT,
  guest_url TEXT,
  last_active INTEGER NOT NULL DEFAULT 0,
  created INTEGER NOT NULL DEFAULT 0,
  avatar_url TEXT,
  version TEXT
);
CREATE INDEX rooms_jid ON rooms (jid);
CREATE TABLE emoticons (
  group_id INTEGER NOT NULL,
  shortcut TEXT NOT NULL,
  path TEXT,
  width INTEGER NOT NULL DEFAULT 0,
  height INTEGER NOT NULL DEFAULT 0,
  UNIQUE (group_id, shortcut)
);
CREATE TABLE autojoin (
  jid TEXT NOT NULL,
  user_id INTEGER NOT NULL,
  group_id TEXT,
  UNIQUE (jid, user_id)
);
CREATE TABLE messages (
  id TEXT PRIMARY KEY,
  mid TEXT UNIQUE,
  context_jid TEXT,
  from_jid TEXT,
  from_name TEXT,
  body TEXT,
  color TEXT,
  do_notify INTEGER NOT NULL DEFAULT 0,
  micros_epoch INTEGER NOT NULL DEFAULT 0,
  type INTEGER NOT NULL DEFAULT 0,
  format_type INTEGER NOT NULL DEFAULT 0,
  card TEXT,
  group_id INTEGER NOT NULL DEFAULT 0,
  metadata_json TEXT,
  file_name TEXT,
  file_description TEXT,
  file_id TEXT,
  file_url TEXT,
  file_thumb_url TEXT,
  file_has_signed_thumbnail INTEGER NOT NULL DEFAULT 0,
  file_size INTEGER NOT NULL DEFAULT 0,
  replaces_mid TEXT,
  last_edit_id TEXT,
  status INTEGER NOT NULL DEFAULT 0
);
CREATE INDEX messages_context_jid ON messages (context_jid, micros_epoch);
CREATE VIEW chat_log AS
  SELECT
    m.id AS id,
    m.mid AS mid,
    m.context_jid AS context_jid,
    m.from_jid AS from_jid,
    m.from_name AS from_name,
    COALESCE(e.body, m.body) AS body,
    m.color AS color,
    m.do_notify AS do_notify,
    m.micros_epoch AS micros_epoch,
    m.type AS type,
    m.format_type AS format_type,
    m.card AS card,
    m.group_id AS group_id,
    m.metadata_json AS metadata_json,
    m.file_name AS file_name,
    m.file_description AS file_description,
    m.file_id AS file_id,
    m.file_url AS file_url,
    m.file_thumb_url AS file_thumb_url,
    m.file_has_signed_thumbnail AS file_has_signed_thumbnail,
    m.file_size AS file_size,
    m.replaces_mid AS replaces_mid,
    m.last_edit_id AS last_edit_id,
    e.mid AS last_edit_mid,
    e.micros_epoch AS last_edit_micros_epoch,
    m.status AS status
  FROM messages m
  LEFT JOIN messages e ON e.id = m.last_edit_id
  WHERE m.replaces_mid IS NULL AND m.status <> 2;
