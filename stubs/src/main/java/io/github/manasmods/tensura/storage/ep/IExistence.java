// Stand-in for Tensura's existence data (Tensura): an entity's EP, energy pools and awakening flags.
package io.github.manasmods.tensura.storage.ep;

public interface IExistence {
    double getEP();

    void setEP(double ep);

    double getMagicule();

    void setMagicule(double magicule);

    double getAura();

    void setAura(double aura);

    double getSpiritualHealth();

    void setSpiritualHealth(double spiritualHealth);

    boolean isDemonLordSeed();

    void setDemonLordSeed(boolean value);

    boolean isTrueDemonLord();

    void setTrueDemonLord(boolean value);

    boolean isHeroEgg();

    void setHeroEgg(boolean value);

    boolean isTrueHero();

    void setTrueHero(boolean value);

    void setSkippingEPDrop(boolean value);
}
