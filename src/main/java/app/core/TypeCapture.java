/*
 * Records a generic Type, canonicalized by Gson's internal helpers, together with its raw class
 * and a precomputed hash, so types can be compared and used as keys. It is built either from an
 * explicit Type via of, or by anonymous subclassing, in which case the constructor reads the type
 * argument from the subclass's generic superclass.
 */
package app.core;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeCapture<T> {
    final Type runtimeType;
    final Class<? super T> rawType;
    final int cachedHash;
    protected TypeCapture() {
        // For new TypeCapture<List<String>>(){}, the generic superclass is
        // TypeCapture<List<String>>, so the captured type is List<String>.
        runtimeType = captureType(getClass());
        rawType = (Class)$Gson$Types.getRawType(runtimeType);
        cachedHash = runtimeType.hashCode();
    }

    TypeCapture(Type type) {
        $Gson$Preconditions.checkNotNull(type);
        runtimeType = $Gson$Types.canonicalize(type);
        rawType = (Class)$Gson$Types.getRawType(runtimeType);
        cachedHash = runtimeType.hashCode();
    }

    public static <T> TypeCapture<T> of(Class<T> type) {
        return new TypeCapture(type);
    }

    public static TypeCapture<?> of(Type type) {
        return new TypeCapture(type);
    }

    static Type captureType(Class<?> superclass) {
        Type superType = superclass.getGenericSuperclass();
        if (superType instanceof Class) {
            // A subclass that names no type argument has a plain Class as its superclass, so there
            // is nothing to capture.
            throw new RuntimeException("Missing type parameter.");
        } else {
            ParameterizedType parameterized = (ParameterizedType)superType;
            return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
        }
    }

    public final Class<? super T> getRawType() {
        return this.rawType;
    }

    public final Type getType() {
        return this.runtimeType;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof TypeCapture)) {
            return false;
        } else {
            TypeCapture that = (TypeCapture)o;
            return $Gson$Types.equals(this.runtimeType, that.runtimeType);
        }
    }

    @Override
    public final int hashCode() {
        return this.cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(this.runtimeType);
    }
}
