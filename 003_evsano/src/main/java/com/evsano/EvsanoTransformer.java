/* Applies every @Transform method of both parts, once each, to the class it names. */
package com.evsano;

import com.anotherera.core.Transformer;

public class EvsanoTransformer extends Transformer {
    public EvsanoTransformer() {
        super(AE2StorageBusTransform.class, AE2TileCraftingTileTransform.class, ForgePlaceEventTransform.class);
    }
}
