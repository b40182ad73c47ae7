package c.a.a.a.b;

/**
 * Stand-in for the telecom one-key SDK's result listener: it hears each answer as a JSON string.
 */
public interface d_2 {
    void a(String json);
}
