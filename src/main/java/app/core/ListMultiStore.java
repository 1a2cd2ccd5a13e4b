package app.core;

import java.util.HashMap;

/** The multimap's store: each key to the list of its values. */
public final class ListMultiStore extends HashMap<Object, Object> {
}
