/*
 * Map screen opened from the farm wall frame in the menu. Through its two overrides it hands
 * AnimalGameActivity the activity_map1 layout and a fixed list of 12 animal names.
 */
package br.eti.knowledgefactory.wheresmyanimal.activities.maps;

import app.animals.screen.AnimalGameActivity;

import br.eti.knowledgefactory.wheresmyanimal.R;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class Map1Activity extends AnimalGameActivity {

    @Override
    public int getLayoutResId() {return this.layoutId;}

    @Override
    public List<String> getAnimalNames() {return this.animals;}

    public final int layoutId = R.layout.activity_map1;

    /**
     * Kotlin listOf wraps the array as a read-only list that keeps the order written.
     */
    public final List<String> animals =
            CollectionsKt.listOf(new String[]{"coelho", "porco", "peru", "vaca", "cavalo", "gato",
                    "cachorro", "ganso", "ovelha", "galo", "pato", "jumento"});
}
