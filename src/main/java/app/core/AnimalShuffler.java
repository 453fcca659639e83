/*
 * Cycles through a list of animal names in random order, one at a time, with a fresh permutation
 * for each pass. The constructor builds one AnimalItem per name, with resource ids found by naming
 * convention, and then draws the first permutation into order. next() advances position within
 * order and copies the chosen index into currentIndex, which isCurrentName and the getCurrent*
 * methods read from animals. When a pass ends, next() reshuffles and starts over. Before the first
 * next(), currentIndex is 0, so the getters report the first name in items.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class AnimalShuffler {

    /**
     * Index into both items and animals, since loadAnimals adds one entry per item in the same
     * order.
     */
    public int currentIndex;
    public final Context context;
    public final List<String> items;
    public List<AnimalItem> animals = new ArrayList<>();
    /**
     * Permutation of 0..items.size()-1 for the current pass; position is the slot last used, -1
     * before the first next().
     */
    public List<Integer> order = new ArrayList<>();
    public int position = -1;

    public AnimalShuffler(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        // Must run before the getters are used; shuffle then fills order for the first pass.
        this.loadAnimals();
        this.shuffle();
    }

    public final boolean hasNext() {
        // Example: with 3 items and position 2, 3 < 3 is false, so the pass is used up.
        return position + 1 < items.size();
    }

    public final boolean isCurrentName(String name) {
        return animals.get(currentIndex).getName().equals(name);
    }

    /**
     * Example with 3 items: three calls use slots 0, 1 and 2, and the fourth reshuffles, resets
     * position to -1 and moves to slot 0, so each name appears once per pass. items must be
     * non-empty, or order.get(0) has no element.
     */
    public final void next() {
        if (this.hasNext()) {
            position++;
        } else {
            this.reset();
            position++;
        }
        currentIndex = order.get(position);
    }

    public final void reset() {
        this.shuffle();
        position = -1;
    }

    /**
     * Draws without replacement: each step removes a random remaining index from sequence and
     * appends it, so every index appears exactly once. Example: from [0,1,2], rnd 1 gives order
     * [1] and leaves [0,2]; rnd 1 gives [1,2] and leaves [0]; rnd 0 gives [1,2,0].
     */
    public final void shuffle() {
        // order is reused across passes, so without this it would keep growing.
        order.clear();
        List<Integer> sequence = new ArrayList<>();
        for (int index = 0; index < items.size(); index++) {
            sequence.add(index);
        }

        // Draw the remaining indices in random order
        for (int index = 0; index < items.size(); index++) {
            int rnd = new Random().nextInt(sequence.size());
            order.add(sequence.remove(rnd));
        }
    }

    /**
     * Appends to animals, so each call adds a full set of entries. For the name "cat" it looks up
     * raw "animal_cat" and "cat" and drawable "cat" and "mini_cat"; getIdentifier gives 0 for a
     * name with no match.
     */
    public final void loadAnimals() {
        for (String item : items) {
            AnimalItem animal = new AnimalItem();
            animal.setName(item);
            animal.setAnimalSound(context.getResources().getIdentifier("animal_" + item, "raw", context.getPackageName()));
            animal.setSound(context.getResources().getIdentifier(item, "raw", context.getPackageName()));
            animal.setDrawable(context.getResources().getIdentifier(item, "drawable", context.getPackageName()));
            animal.setMiniDrawable(context.getResources().getIdentifier("mini_" + item, "drawable", context.getPackageName()));
            animals.add(animal);
        }
    }

    public final int getCurrentAnimalSound() {
        return animals.get(currentIndex).getAnimalSound();
    }

    public final int getCurrentSound() {
        return animals.get(currentIndex).getSound();
    }

    public final int getCurrentDrawable() {
        return animals.get(currentIndex).getDrawable();
    }

    public final int getCurrentMiniDrawable() {
        return animals.get(currentIndex).getMiniDrawable();
    }

    public final String getCurrentName() {
        return animals.get(currentIndex).getName();
    }

    /**
     * Holds a name and four resource ids. It is an inner class, so each instance keeps a reference
     * to its shuffler.
     */
    public final class AnimalItem {
        public int sound;
        public String name;
        public int drawable;
        public int miniDrawable;
        public int animalSound;

        public final void setAnimalSound(int animalSound) {
            this.animalSound = animalSound;
        }

        public final void setMiniDrawable(int miniDrawable) {
            this.miniDrawable = miniDrawable;
        }

        public final void setDrawable(int drawable) {
            this.drawable = drawable;
        }

        public final void setSound(int sound) {
            this.sound = sound;
        }

        public final int getAnimalSound() {
            return animalSound;
        }

        public final int getMiniDrawable() {
            return miniDrawable;
        }

        public final int getDrawable() {
            return drawable;
        }

        public final int getSound() {
            return sound;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getName() {
            return name;
        }
    }
}
