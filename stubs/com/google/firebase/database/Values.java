// Part of the stand-in for the Firebase Realtime Database (not served here): paths, the order of keys
// and values, and the mapping between the app's objects and the tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private Values() {
    }

    /** Keys that are 32-bit integers first, by number; then the others, as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Order of child values: null, false, true, numbers, strings, objects. */
    static int compare(Object a, Object b) {
        int byKind = Integer.compare(rank(a), rank(b));
        if (byKind != 0) {
            return byKind;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /**
     * An app value as a tree node: maps and lists (as keys "0", "1", ...) become maps, objects the
     * map of their fields (not static or transient), whole numbers Long, other numbers Double.
     */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float)
                    || (number == Math.rint(number) && Math.abs(number) < 9.0e15);
            return whole ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key is stored as its String.valueOf here, whereas the Firebase SDK rejects
                // maps whose keys are not Strings.
                putChild(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object element : (Collection<?>) value) {
                putChild(map, String.valueOf(index++), element);
            }
        } else {
            // Every field that is not static or transient is read here, private ones included, and
            // getters and annotations are ignored; the Firebase SDK maps public fields and getter
            // methods instead.
            for (Field field : fields(value.getClass())) {
                try {
                    putChild(map, field.getName(), field.get(value));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // An object or map with nothing to store gives null, which removes the node, whereas the
        // Firebase SDK throws for a class that has no properties to serialize.
        return map.isEmpty() ? null : map;
    }

    private static void putChild(Map<String, Object> map, String key, Object value) {
        Object child = toTree(value);
        if (child != null) {
            map.put(key, child);
        }
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /** A node as plain values: a map whose keys are 0..n (no more than half missing) as a List. */
    static Object toRaw(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = asInt(key);
            if (index == null || index < 0 || !key.equals(String.valueOf(index))) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toRaw(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> raw = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            raw.put(entry.getKey(), toRaw(entry.getValue()));
        }
        return raw;
    }

    /**
     * A plain value as the given type: numbers to the number type, lists and maps element by
     * element, other classes built by their no-argument constructor with fields set by name.
     */
    static Object convert(Object raw, Type type) {
        if (type instanceof WildcardType) {
            return convert(raw, ((WildcardType) type).getUpperBounds()[0]);
        }
        Class<?> target = type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType()
                : type instanceof Class ? (Class<?>) type : Object.class;
        if (raw == null || target == Object.class) {
            return raw;
        }
        if (target == String.class || target == Boolean.class || target == boolean.class) {
            return expect(raw, target == String.class ? String.class : Boolean.class, target);
        }
        if (target.isPrimitive() || Number.class.isAssignableFrom(target)) {
            Number number = (Number) expect(raw, Number.class, target);
            if (target == int.class || target == Integer.class) return number.intValue();
            if (target == long.class || target == Long.class) return number.longValue();
            if (target == double.class || target == Double.class) return number.doubleValue();
            if (target == float.class || target == Float.class) return number.floatValue();
            if (target == short.class || target == Short.class) return number.shortValue();
            if (target == byte.class || target == Byte.class) return number.byteValue();
            return number;
        }
        if (target.isEnum()) {
            return Enum.valueOf((Class<Enum>) target, (String) expect(raw, String.class, target));
        }
        if (target.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) expect(raw, List.class, target)) {
                list.add(convert(element, typeArgument(type, 0)));
            }
            return list;
        }
        Map<String, Object> map = (Map<String, Object>) expect(raw, Map.class, target);
        if (target.isAssignableFrom(HashMap.class)) {
            Map<String, Object> converted = new HashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                converted.put(entry.getKey(), convert(entry.getValue(), typeArgument(type, 1)));
            }
            return converted;
        }
        try {
            Constructor<?> constructor = target.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            // Fields are set directly by reflection, private ones included, whereas the Firebase
            // SDK goes through setters and public fields.
            for (Field field : fields(target)) {
                if (map.containsKey(field.getName())) {
                    field.set(object, convert(map.get(field.getName()), field.getGenericType()));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            // A class that cannot be built fails with IllegalArgumentException here, whereas the
            // Firebase SDK throws its DatabaseException.
            throw new IllegalArgumentException("Class " + target.getName() + " cannot be built from the database: " + e, e);
        }
    }

    private static Object expect(Object raw, Class<?> kind, Class<?> target) {
        if (!kind.isInstance(raw)) {
            // A type mismatch also throws IllegalArgumentException, not the SDK's
            // DatabaseException.
            throw new IllegalArgumentException("Failed to convert a value of type "
                    + raw.getClass().getName() + " to " + target.getName());
        }
        return raw;
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }
}
