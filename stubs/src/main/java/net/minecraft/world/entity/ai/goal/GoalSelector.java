// Stand-in for the host's GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Goals by priority (lower first). Each tick: running goals that can no longer go on stop, then each idle
// goal that can start does, unless a running goal sharing a flag has the same or a lower number; the
// goals it displaces stop. Then every running goal ticks.
public class GoalSelector {
    private final List<Entry> goals = new ArrayList<>();
    private final List<Entry> running = new ArrayList<>();
    private int ticks;

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        ticks++;
        for (Entry e : new ArrayList<>(running)) {
            if (!e.goal.m_8045_()) {
                running.remove(e);
                e.goal.m_8041_();
            }
        }
        for (Entry e : goals) {
            if (running.contains(e) || !free(e) || !e.goal.m_8036_()) continue;
            for (Entry r : new ArrayList<>(running)) {
                if (!Collections.disjoint(r.goal.flags(), e.goal.flags())) {
                    running.remove(r);
                    r.goal.m_8041_();
                }
            }
            running.add(e);
            e.goal.m_8056_();
        }
        for (Entry e : new ArrayList<>(running)) {
            // Goals that do not ask for every tick are ticked every other tick.
            if (running.contains(e) && (e.goal.m_183429_() || ticks % 2 == 0)) e.goal.m_8037_();
        }
    }

    private boolean free(Entry e) {
        for (Entry r : running)
            if (r.priority <= e.priority && !Collections.disjoint(r.goal.flags(), e.goal.flags())) return false;
        return true;
    }

    private record Entry(int priority, Goal goal) {
    }
}
