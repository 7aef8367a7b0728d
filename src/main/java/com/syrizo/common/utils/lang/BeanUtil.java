/*
 * Creates a fresh target instance through Spring's BeanUtils and copies matching properties from
 * the source into it; the list method repeats this for each element.
 */
package com.syrizo.common.utils.lang;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;

/** Copies same-named properties into new instances of a target class. */
public final class BeanUtil {

    private BeanUtil() {
    }

    public static <T> T convert(Object source, Class<T> targetClass, String... ignoreProperties) {
        if (source == null) {
            return null;
        }
        // instantiateClass needs a usable no-arg constructor and throws if the class has none.
        T target = BeanUtils.instantiateClass(targetClass);
        BeanUtils.copyProperties(source, target, ignoreProperties);
        return target;
    }

    /**
     * Never returns null: a null list gives an empty list, and each null element becomes a null
     * entry because convert returns null for it.
     */
    public static <T> List<T> convertToList(List<?> sources, Class<T> targetClass, String... ignoreProperties) {
        List<T> result = new ArrayList<>();
        if (sources == null) {
            return result;
        }
        for (Object source : sources) {
            result.add(convert(source, targetClass, ignoreProperties));
        }
        return result;
    }
}
