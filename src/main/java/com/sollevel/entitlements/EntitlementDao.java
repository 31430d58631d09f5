package com.sollevel.entitlements;

import java.util.List;

/**
 * Access to the entitlement table; EntitlementDaoImpl implements it over Room.
 */
public interface EntitlementDao {
    void nukeTable();

    long insertEntitlement(Entitlement entitlement);

    void deleteAllEntitlements();

    List<Entitlement> getAll();

    int updateEntitlementById(String id, boolean isActive);
}
