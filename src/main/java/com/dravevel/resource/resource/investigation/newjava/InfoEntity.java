/*
 * An empty class with no fields or methods.
 */
package com.dravevel.resource.resource.investigation.newjava;

public class InfoEntity {
}
