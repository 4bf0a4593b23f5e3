/*
 * Names five report groups; BodyConstitution stores the ordinal of bodyConstitution as each
 * result's groupType.
 */
package com.solrania.platform.entity.report;

public enum BigComment {
    bodyConstitution,
    lifeConstitution,
    eatingHabitsConstitution,
    livingEnvironmentConstitution,
    specialProjectRisk
}
