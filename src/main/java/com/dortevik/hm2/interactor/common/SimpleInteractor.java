/*
 * Empty base class for interactors, declaring no fields or methods.
 */
package com.dortevik.hm2.interactor.common;

public class SimpleInteractor {
}
