package calridor.section4.section4_02;

import harness.PitchHeightCases;

/** The fish's height follows the pitch and it moves right by Velocidad. */
class Tono_1kidTest extends PitchHeightCases<Tono_1kid> {

    Tono_1kidTest() {
        super(Tono_1kid::new, "pez.png");
    }
}
