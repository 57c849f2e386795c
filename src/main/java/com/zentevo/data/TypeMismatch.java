/*
 * Unchecked type-mismatch exception whose package-private constructor logs itself, with stack
 * trace, at error level.
 */
package com.zentevo.data;

import org.apache.log4j.Category;

public class TypeMismatch extends RuntimeException {

  	private static final Category cat = Category.getInstance(Process.class.getName());

    TypeMismatch() {
        super();
        cat.error("TypeMismatch", this);
    }
}
