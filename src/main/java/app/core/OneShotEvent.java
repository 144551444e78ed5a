package app.core;

import androidx.lifecycle.Observer;

import java.util.HashSet;

//One-shot event
//Value can be observed many times, but consumed just once
public class OneShotEvent<T> {

    private T value;
    private boolean handled = false;
    /**
     * Observers are matched by equals and hashCode, so a new observer instance counts as a new
     * viewer.
     */
    private HashSet<Observer<OneShotEvent<T>>> observers = new HashSet<>();

    public OneShotEvent(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    /**
     * Not synchronized; two threads calling at the same moment could both receive the value.
     */
    public T consume() { //returns the value on the first call only
        if (handled == false) {
            handled = true;
            return value;
        } else
            return null;
    }

    /**
     * Returns the value only the first time a given observer asks. This is separate from consume,
     * so both can hand out the value.
     */
    public T observe(Observer<OneShotEvent<T>> observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
            return value;
        } else
            return null;
    }
}
