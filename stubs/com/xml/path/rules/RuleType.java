// A small working replacement of the outside com.xml.path.rules library (no registry serves it),
// written from the app's callers.
package com.xml.path.rules;

/**
 * What a rule is told about the element at its path: the listed attributes, the text, or the start
 * and end of the element.
 */
public enum RuleType {
    ATTRIBUTE,
    CHARACTER,
    TAG
}
