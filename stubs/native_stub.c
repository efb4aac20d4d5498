/*
 * Stand-in for the two shared libraries that the library loads at class init
 * (app.base.ThreatMonitor: lib9A0AE6CD328D9712.so and lib9900E9D932979007.so).
 * The library's native side is written in Java in this project itself, so
 * these libraries export nothing the Java code calls. The build compiles this
 * file into both of them (target/native).
 */
int native_stub(void) { return 0; }
