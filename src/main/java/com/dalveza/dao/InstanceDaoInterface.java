/*
 * Instance lookup contract in which both methods signal absence with InstanceNotFoundException
 * instead of returning null.
 */
package com.dalveza.dao;

import com.dalveza.domain.Instance;
import com.dalveza.exception.InstanceNotFoundException;

public interface InstanceDaoInterface {

    Instance findInstance(Instance instance) throws InstanceNotFoundException;

    Instance findInstanceByPort(Integer port) throws InstanceNotFoundException;
}
