package c.a.a.a.b;

/**
 * Stand-in for the telecom one-key-login SDK's result listener: it gets the JSON of a pre-login
 * or of the auth page.
 */
public interface d_2 {
    void a(String json);
}
