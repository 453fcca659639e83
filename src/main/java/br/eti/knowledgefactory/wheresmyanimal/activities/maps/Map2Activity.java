/*
 * Map screen opened from the savanna wall frame in the menu. Through its two overrides it hands
 * AnimalGameActivity the activity_map2 layout and a fixed list of 16 animal names.
 */
package br.eti.knowledgefactory.wheresmyanimal.activities.maps;

import app.animals.screen.AnimalGameActivity;

import br.eti.knowledgefactory.wheresmyanimal.R;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class Map2Activity extends AnimalGameActivity {

    @Override
    public int getLayoutResId() { return this.layoutId; }

    @Override
    public List<String> getAnimalNames() { return this.animals; }

    public final int layoutId = R.layout.activity_map2;

    /**
     * Names are lowercase and without accents (for example leao and hipopotamo), kept in the order
     * written.
     */
    public final List<String> animals =
            CollectionsKt.listOf(new String[]{
                    "suricato", "crocodilo", "leao", "elefante", "gorila", "gnu", "hipopotamo",
                    "macaco", "antilope", "bufalo", "arara", "girafa", "zebra", "flamingo",
                    "rinoceronte", "cobra"
            });
}
