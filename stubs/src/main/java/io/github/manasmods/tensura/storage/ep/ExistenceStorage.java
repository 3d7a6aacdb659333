// Stand-in for Tensura's existence storage (Tensura): plain values behind IExistence, never negative.
package io.github.manasmods.tensura.storage.ep;

public class ExistenceStorage implements IExistence {
    private double ep;
    private double magicule;
    private double aura;
    private double spiritualHealth;
    private boolean demonLordSeed;
    private boolean trueDemonLord;
    private boolean heroEgg;
    private boolean trueHero;

    @Override public synchronized double getEP() { return ep; }
    @Override public synchronized void setEP(double ep) { this.ep = Math.max(0, ep); }
    @Override public synchronized double getMagicule() { return magicule; }
    @Override public synchronized void setMagicule(double magicule) { this.magicule = Math.max(0, magicule); }
    @Override public synchronized double getAura() { return aura; }
    @Override public synchronized void setAura(double aura) { this.aura = Math.max(0, aura); }
    @Override public synchronized double getSpiritualHealth() { return spiritualHealth; }
    @Override public synchronized void setSpiritualHealth(double value) { this.spiritualHealth = Math.max(0, value); }
    @Override public synchronized boolean isDemonLordSeed() { return demonLordSeed; }
    @Override public synchronized void setDemonLordSeed(boolean value) { this.demonLordSeed = value; }
    @Override public synchronized boolean isTrueDemonLord() { return trueDemonLord; }
    @Override public synchronized void setTrueDemonLord(boolean value) { this.trueDemonLord = value; }
    @Override public synchronized boolean isHeroEgg() { return heroEgg; }
    @Override public synchronized void setHeroEgg(boolean value) { this.heroEgg = value; }
    @Override public synchronized boolean isTrueHero() { return trueHero; }
    @Override public synchronized void setTrueHero(boolean value) { this.trueHero = value; }
    /** This host drops no EP on death, so there is nothing to skip. */
    @Override public void setSkippingEPDrop(boolean value) { }
}
