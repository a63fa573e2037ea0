/*
 * Keeps an on/off state (1 or 0) and a set of dependent nodes. Activation calls the overridable
 * hook on direct dependents only, while deactivation cascades through the whole dependent chain.
 */
package app.core;

import java.util.HashSet;

public class DependencyNode {
    int state;
    HashSet<DependencyNode> dependents = new HashSet<>(2);
    public DependencyNode() {}
    public void activate() {
        state = 1;
        for (DependencyNode dependent : dependents) {
            dependent.onActivated();
        }
    }
    public void addDependent(DependencyNode dependent) {
        dependents.add(dependent);
    }
    public void deactivate() {
        state = 0;
        for (DependencyNode dependent : dependents) {
            // This recursion reaches dependents of dependents, unlike activate, which stops after
            // one level.
            dependent.deactivate();
        }
    }
    public void onActivated() {
    }
    public boolean isActive() {
        return state == 1;
    }
    public void reset() {
        state = 0;
        dependents.clear();
    }
}
