package audio.section4.section4_03;

import harness.PitchHeightCases;

/** The butterfly's height follows the pitch and it moves right by Velocidad. */
class Tono_2kidTest extends PitchHeightCases<Tono_2kid> {

    Tono_2kidTest() {
        super(Tono_2kid::new, "mariposa.png");
    }
}
