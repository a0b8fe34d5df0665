// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

/** One endpoint: its return value becomes the envelope's ModelData. */
@FunctionalInterface
public interface Handler {
    Object handle(Call call) throws Refusal;
}
