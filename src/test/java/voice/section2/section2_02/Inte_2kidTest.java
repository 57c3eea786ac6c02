package voice.section2.section2_02;

import harness.SpeedRuleCases;

/** The sailboat advances 0.2 px a tick per whole dB over Umbral. */
class Inte_2kidTest extends SpeedRuleCases<Inte_2kid> {

    Inte_2kidTest() {
        super(Inte_2kid::new, "ship.png");
    }
}
