// Stands in for the app's remote sales server (test stand-in only; not part of the app).
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A refused request: answered as IsValid false with one ErrorList entry per message. */
public class Refusal extends Exception {
    private static final long serialVersionUID = 1L;

    final List<String> messages;
    final List<?> stockErrors;

    public Refusal(String... messages) {
        this(new ArrayList<>(), messages);
    }

    public Refusal(List<?> stockErrors, String... messages) {
        super(String.join("; ", messages));
        this.messages = Arrays.asList(messages);
        this.stockErrors = stockErrors == null ? new ArrayList<>() : stockErrors;
    }
}
