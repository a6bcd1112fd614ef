/*
 * Holds a two-value enum type and nothing else.
 */
package com.brimevex.fengine;

class GrooveLanguage {
  public enum Type {
	LANG_YES,
    LANG_NO,
  }
}
