// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

final class Dispatch {
    static void register(StubServer s) { }
}
