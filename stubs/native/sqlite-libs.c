/*
 * Stand-in for the native SQLite builds that the framework's database helper loads by name
 * (libhaidiidb, libdictcndb), which can't be had here. The build compiles this empty library
 * under both names so that the load succeeds; the databases themselves are Android's own SQLite.
 */
