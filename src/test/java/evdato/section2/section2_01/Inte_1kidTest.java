package evdato.section2.section2_01;

import harness.SpeedRuleCases;

/** The patrol car advances 0.2 px a tick per whole dB over Umbral. */
class Inte_1kidTest extends SpeedRuleCases<Inte_1kid> {

    Inte_1kidTest() {
        super(Inte_1kid::new, "car2.png");
    }
}
