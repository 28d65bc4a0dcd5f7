package com.dortevik.hm2.repository.device;

import com.dortevik.hm2.repository.Repository;

/**
 * An interface for devices repositories.
 */
public interface DevicesRepository extends Repository {
}
