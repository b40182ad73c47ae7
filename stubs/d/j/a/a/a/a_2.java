package d.j.a.a.a;

/**
 * Stand-in for the Unicom one-key-login SDK's result listener: it gets the JSON of a pre-login.
 */
public interface a_2 {
    void a(String json);
}
