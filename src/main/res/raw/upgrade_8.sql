-- Upgrade to schema version 8. The tables of that version are rebuilt by upgrade_10, so this
-- step only drops the derived chat_log view.
DROP VIEW IF EXISTS chat_log;
