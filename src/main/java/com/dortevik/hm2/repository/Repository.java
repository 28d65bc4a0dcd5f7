package com.dortevik.hm2.repository;

/**
 * Interface for all repositories.
 */
public interface Repository {
}
