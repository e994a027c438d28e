/*
 * Declares an empty public class with no fields or methods.
 */
package com.game.originallegend;

public class DataBindingTriggerClass {
}
