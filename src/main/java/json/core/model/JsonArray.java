package json.core.model;

import java.util.ArrayList;

/**
 * A parsed JSON array: its elements in order.
 */
public class JsonArray extends ArrayList<Object> {
}
