/*
 * Concrete binding that keeps BaseLogBinding's behaviour unchanged.
 */
package com.dortevik.hm.ui.log.expand.binding;

public class DefaultLogBinding extends BaseLogBinding {
}
