/*
 * Hashes a collection of non-blank strings with murmur3 128-bit into a hex string that ignores
 * element order.
 */
package com.syrizo.wework.link.common.utils;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.util.Collection;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class HashUtils {

    public static String hash(Collection<String> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return "";
        }
        // Checked before sorting, so a null or blank item raises IllegalArgumentException rather
        // than failing inside the sort.
        collection.stream().forEach(item -> {
            Preconditions.checkArgument(StringUtils.isNotBlank(item), "item can not be null or empty");
        });

        // Sorting makes ["b","a"] and ["a","b"] hash alike; duplicates are kept and change the
        // result.
        collection = collection.stream().sorted().collect(Collectors.toList());

        HashFunction hashFunction = Hashing.murmur3_128();
        Hasher hasher = hashFunction.newHasher();
        for (String s : collection) {
            hasher.putString(s, Charsets.UTF_8);
        }

        return hasher.hash().toString();
    }
}
