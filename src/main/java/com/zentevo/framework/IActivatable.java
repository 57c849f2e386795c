/*
 * Empty interface: implementing it adds a type and no methods.
 */
package com.zentevo.framework;

public interface IActivatable {
}
