/*
 * Describes one remote method parameter by its declared class name and, optionally, the raw class
 * of its generic actual type. The names are what gets serialized. The Class objects are transient
 * and are loaded through ClassHelper.forName the first time typeClass() or actualTypeClass() needs
 * them. A name that cannot be loaded makes those methods throw IllegalStateException.
 */
package ctd.net.rpc.desc.support;

import ctd.net.rpc.desc.AbstractDescription;
import ctd.util.ClassHelper;
import ctd.util.ReflectUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * remote call method parameter description
 */

public class ParameterDesc extends AbstractDescription {

    private static final long serialVersionUID = -4560472698176743540L;
    private String typeClassName;
    /**
     * Transient, so after deserialization this is null until typeClass() loads it again from
     * typeClassName.
     */
    private transient Class<?> typeClass;

    public ParameterDesc() {
    }

    public ParameterDesc(Class<?> typeClass) {
        // A null type is recorded as Object, so typeClassName is never null through this
        // constructor.
        if (typeClass == null) {
            typeClass = Object.class;
        }
        this.typeClass = typeClass;
        this.typeClassName = ReflectUtil.getName(typeClass);
    }
    
    public ParameterDesc(Class<?> typeClass, Type actualType) {
        this(typeClass);
        if (actualType != null) {
            if (actualType instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) actualType;
                // For a generic type such as List<String>, only the raw class List is kept and the
                // type arguments are dropped.
                Type t = pt.getRawType();
                if (t instanceof Class) {
                    this.actualTypeClass = (Class<?>) t;
                }
            } else {
                this.actualTypeClass = (Class<?>) actualType;
            }
            // The name is set only when a class was found, so a parameterized type whose raw type
            // is not a Class leaves both fields null.
            if (this.actualTypeClass != null) {
                this.actualTypeClassName = ReflectUtil
                        .getName(this.actualTypeClass);
            }
        }
    }

    public String getTypeClassName() {
        return typeClassName;
    }

    private String actualTypeClassName;
    private transient Class<?> actualTypeClass;
    
    public String getActualTypeClassName() {
        return actualTypeClassName;
    }

    public void setActualTypeClassName(String actualTypeClassName) {
        this.actualTypeClassName = actualTypeClassName;
    }

    public Class<?> actualTypeClass() {
        // No recorded name means no actual type, and the answer is null. Otherwise the class is
        // loaded once and cached in the transient field.
        if (this.actualTypeClassName == null) {
            return null;
        } else {
            if (actualTypeClass == null) {
                try {
                    actualTypeClass = ClassHelper.forName(actualTypeClassName);

                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("actualTypeClassName["
                            + actualTypeClassName + "] not found");
                }

            }
            return actualTypeClass;
        }
    }

    public void setTypeClassName(String typeClassName) {
        this.typeClassName = typeClassName;
    }

    public Class<?> typeClass() {
        if (typeClass == null) {
            try {
                typeClass = ClassHelper.forName(typeClassName);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("typeClass[" + typeClassName
                        + "] not found");
            }
        }

        return typeClass;
    }

    /**
     * The class is resolved first, so an unloadable type name makes this throw
     * IllegalStateException rather than return false.
     */
    public boolean isCompatible(Object o) {
        return ReflectUtil.isCompatible(typeClass(), o);
    }

}
