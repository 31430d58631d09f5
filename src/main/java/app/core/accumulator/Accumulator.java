package app.core.accumulator;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A named node of the metrics gathered during a connection: its own values (LeafAccumulator,
 * one per name, a later value replacing an earlier one) and its child nodes (Accumulator, kept
 * in order; several children may share a name, as repeated error traces do). The states of a
 * connection add to the same tree, which is read back by name and serialized as JSON.
 */
public class Accumulator {

    private final String name;
    private final Map<String, LeafAccumulator> leaves = new LinkedHashMap<String, LeafAccumulator>();
    private final List<Accumulator> children = new ArrayList<Accumulator>();

    public Accumulator(String name) {
        this.name = name;
    }

    public synchronized void addAccumulator(Accumulator accumulator) {
        if (accumulator != null) {
            children.add(accumulator);
        }
    }

    public synchronized void addLeafAccumulator(LeafAccumulator leaf) {
        if (leaf != null) {
            leaves.put(leaf.name, leaf);
        }
    }

    /**
     * The nearest node of that name below this one (children before grandchildren, in the order
     * they were added); null when there is none.
     */
    public Accumulator getAccumulator(String name) {
        LinkedList<Accumulator> queue = new LinkedList<Accumulator>(childList(this));
        while (!queue.isEmpty()) {
            Accumulator node = queue.removeFirst();
            if (node.name != null && node.name.equals(name)) {
                return node;
            }
            queue.addAll(childList(node));
        }
        return null;
    }

    /**
     * The value of that name as a string, from this node or else from the nearest node below
     * that holds it; null when no node holds it or its value is null.
     */
    public String getValue(String key) {
        LeafAccumulator leaf = findLeaf(key);
        if (leaf == null) {
            return null;
        }
        Object value = leaf.value;
        return (value == null || value == JSONObject.NULL) ? null : value.toString();
    }

    /**
     * Sets the value where getValue finds it; a value held by no node is added to this one.
     */
    public void updateValue(String key, String value) {
        LeafAccumulator leaf = findLeaf(key);
        if (leaf != null) {
            leaf.value = value;
        } else {
            addLeafAccumulator(new LeafAccumulator(key, value));
        }
    }

    /**
     * The tree as a JSON object, {"name": {values and children}}; children sharing a name become
     * an array.
     */
    @Override
    public String toString() {
        try {
            return new JSONObject().put(String.valueOf(name), toJson()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        List<LeafAccumulator> leafList;
        synchronized (this) {
            leafList = new ArrayList<LeafAccumulator>(leaves.values());
        }
        for (LeafAccumulator leaf : leafList) {
            json.put(String.valueOf(leaf.name), (leaf.value == null) ? JSONObject.NULL : leaf.value);
        }
        for (Accumulator child : childList(this)) {
            json.accumulate(String.valueOf(child.name), child.toJson());
        }
        return json;
    }

    private LeafAccumulator findLeaf(String key) {
        LinkedList<Accumulator> queue = new LinkedList<Accumulator>();
        queue.add(this);
        while (!queue.isEmpty()) {
            Accumulator node = queue.removeFirst();
            synchronized (node) {
                LeafAccumulator leaf = node.leaves.get(key);
                if (leaf != null) {
                    return leaf;
                }
            }
            queue.addAll(childList(node));
        }
        return null;
    }

    private static List<Accumulator> childList(Accumulator node) {
        synchronized (node) {
            return new ArrayList<Accumulator>(node.children);
        }
    }
}
