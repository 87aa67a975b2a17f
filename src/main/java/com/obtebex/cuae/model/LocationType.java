/*
 * The two location kinds; names must equal the data's "type" strings.
 */
package com.obtebex.cuae.model;

public enum LocationType {
    ATM,
    BRANCH
}
