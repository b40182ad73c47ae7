package d.j.a.a.a;

/**
 * Stand-in for the unicom one-key SDK's callback: it hears each answer as a JSON string.
 */
public interface a_2 {
    void a(String json);
}
