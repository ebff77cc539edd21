/*
 * Checks a list of Component descriptions for conflicting providers and dependency cycles, and
 * returns normally when neither is found. It first indexes one ComponentNode per component under a
 * ComponentKey for each interface it lists. It then links nodes both ways for every dependency
 * that matches a key. Finally it repeatedly removes nodes that nothing depends on; any nodes left
 * over point to a cycle, reported through CyclicDependencyException.
 */
package app.protobuf;

import app.component.Component;
import components.ComponentKey;
import components.ComponentNode;
import components.CyclicDependencyException;
import components.Dependency;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class DependencyGraphValidator {
    public static void validate(ArrayList processors) {
        int count = processors.size();
        // Maps each interface-plus-multiplicity key to the set of nodes that provide it; the
        // initial capacity is the component count.
        HashMap componentIndex = new HashMap(count);

        Iterator it = processors.iterator();
        while (it.hasNext()) {
            Component processor = (Component) it.next();
            // One node per component, shared across all of its interface keys.
            ComponentNode component = new ComponentNode(processor);
            Iterator ifaceIt = ((Set) processor.interfaces).iterator();
            while (ifaceIt.hasNext()) {
                Class iface = (Class) ifaceIt.next();
                boolean isMany = processor.kind != 0;
                ComponentKey key = new ComponentKey(iface, isMany);
                if (!componentIndex.containsKey(key)) {
                    componentIndex.put(key, new HashSet());
                }
                Set set = (Set) componentIndex.get(key);
                // A key with isMany false accepts a single provider, and a second provider for the
                // same interface throws; many-style keys collect every provider.
                if (set.isEmpty() || isMany) {
                    set.add(component);
                } else {
                    throw new IllegalArgumentException("Multiple components provide " + iface + ".");
                }
            }
        }

        Iterator pairIt = componentIndex.values().iterator();
        while (pairIt.hasNext()) {
            Set componentSet = (Set) pairIt.next();
            Iterator compIt = componentSet.iterator();
            while (compIt.hasNext()) {
                ComponentNode comp = (ComponentNode) compIt.next();
                Iterator depIt = ((Set) comp.component.dependencies).iterator();
                while (depIt.hasNext()) {
                    Dependency dep = (Dependency) depIt.next();
                    // Only dependencies whose required field is 0 become edges; any other value is
                    // skipped, so such links play no part in cycle detection.
                    if (dep.required != 0) continue;

                    // Injection 2 selects the many-style key, matching how providers were indexed
                    // with kind != 0.
                    ComponentKey key = new ComponentKey(dep.type, dep.injection == 2);
                    Set deps = (Set) componentIndex.get(key);
                    // A dependency that no component provides adds no edge and raises no error
                    // here.
                    if (deps == null) continue;

                    Iterator depCompIt = deps.iterator();
                    while (depCompIt.hasNext()) {
                        ComponentNode dependencyC = (ComponentNode) depCompIt.next();
                        comp.dependencies.add(dependencyC);
                        dependencyC.dependents.add(comp);
                    }
                }
            }
        }

        // A node indexed under several keys is the same object, so the set holds it once.
        HashSet allComponents = new HashSet();
        Iterator allIt = componentIndex.values().iterator();
        while (allIt.hasNext()) {
            Set cs = (Set) allIt.next();
            allComponents.addAll(cs);
        }

        // Nodes nothing depends on are the starting points of the topological walk.
        HashSet roots = new HashSet();
        Iterator allComp2 = allComponents.iterator();
        while (allComp2.hasNext()) {
            ComponentNode comp = (ComponentNode) allComp2.next();
            if (comp.dependents.isEmpty()) {
                roots.add(comp);
            }
        }

        // Each pass removes one node and detaches it from the dependents of everything it depends
        // on; a dependency whose dependents become empty joins the roots.
        int visited = 0;
        while (!roots.isEmpty()) {
            ComponentNode node = (ComponentNode) roots.iterator().next();
            roots.remove(node);
            visited++;
            Iterator depIt = node.dependencies.iterator();
            while (depIt.hasNext()) {
                ComponentNode dep = (ComponentNode) depIt.next();
                dep.dependents.remove(node);
                if (dep.dependents.isEmpty()) {
                    roots.add(dep);
                }
            }
        }

        // Visiting every node means there is no cycle; for example, A depending on B and B on C
        // gives roots A, then B, then C, so three are visited.
        if (visited == processors.size()) return;

        ArrayList cycleParts = new ArrayList();
        Iterator compIt = allComponents.iterator();
        while (compIt.hasNext()) {
            ComponentNode comp = (ComponentNode) compIt.next();
            // Nodes still holding both links are the ones reported; with A depending on B and B on
            // A there are no roots, visited stays 0, and both are listed.
            if (!comp.dependencies.isEmpty() && !comp.dependents.isEmpty()) {
                cycleParts.add(comp.component);
            }
        }
        throw new CyclicDependencyException("Dependency cycle detected: " + Arrays.toString(cycleParts.toArray()));
    }
}
