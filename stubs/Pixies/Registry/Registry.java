/*
 * Stand-in for Pixies.Registry.Registry (see Pixies.Logger.Logger): objects kept by name, in the
 * order they were registered.
 */
package Pixies.Registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class Registry<T> {

    private Map<String, T> _objects = new LinkedHashMap<String, T>();

    public void register(String name, T object) throws RegistryException {
        if (_objects.containsKey(name)) {
            throw new RegistryException("already registered: " + name);
        }
        _objects.put(name, object);
    }

    public boolean isRegistered(String name) {
        return _objects.containsKey(name);
    }

    public T getRegisteredObj(String name) throws RegistryException {
        if (!_objects.containsKey(name)) {
            throw new RegistryException("not registered: " + name);
        }
        return _objects.get(name);
    }

    public Collection<T> getAllRegisteredObj() {
        return new ArrayList<T>(_objects.values());
    }

    public String toString() {
        return "Registry" + _objects.keySet();
    }
}
