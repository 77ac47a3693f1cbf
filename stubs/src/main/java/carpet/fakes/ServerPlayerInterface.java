// Stand-in for Carpet's ServerPlayerInterface: the action pack every server player carries.
package carpet.fakes;

import carpet.helpers.EntityPlayerActionPack;

public interface ServerPlayerInterface {
    EntityPlayerActionPack getActionPack();
}
