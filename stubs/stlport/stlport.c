/*
 * Stand-in for the Android NDK's STLport C++ runtime (libstlport_shared.so), which the app loads
 * before its own native library. Nothing calls into it, so the library is empty.
 */
