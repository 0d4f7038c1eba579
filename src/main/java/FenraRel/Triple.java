/*
 * Groups three Value fields; the no-argument constructor fills each with a new Value, while the
 * other stores the given ones.
 */
package FenraRel;

class Triple {

    public Triple() {
        first = new Value();
        second = new Value();
        third = new Value();
    }

    public Triple(Value first, Value second, Value third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public Value first;
    public Value second;
    public Value third;
}
