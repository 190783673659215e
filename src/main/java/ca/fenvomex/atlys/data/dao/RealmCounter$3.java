package ca.fenvomex.atlys.data.dao;

import ca.fenvomex.atlys.data.model.DomainCounter;

import e.b.y;

import io.realm.RealmQuery;

import java.util.Collections;

/**
 * y.a_2 callback that upserts one counter by id. It copies label, color, count and timestamp from
 * domainCounter. Edit, insert and source are never set here.
 */
public class RealmCounter$3 implements y.a_2 {
  public final String id;

  public final DomainCounter domainCounter;

  public final RealmCounter realmCounter;

  @Override
  public void execute(y realm) {
    try {
      realm.c();
      RealmQuery<DomainCounter> query = new RealmQuery<>(realm, DomainCounter.class);
      query.a("id",id);
      DomainCounter counter = query.d();
      // Both branches copy the same four fields. The only difference is whether a row with this id
      // is created first.
      if(counter == null) {
        realm.c();
        counter = realm.a(DomainCounter.class,id,true,Collections.emptyList());
        counter.setLabel(domainCounter.getLabel());
        counter.setColor(domainCounter.getColor());
        counter.setCount(domainCounter.getCount());
        counter.setTimestamp(domainCounter.getTimestamp());
      }
      else {
        counter.setLabel(domainCounter.getLabel());
        counter.setColor(domainCounter.getColor());
        counter.setCount(domainCounter.getCount());
        counter.setTimestamp(domainCounter.getTimestamp());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public RealmCounter$3(RealmCounter realmCounter, String paramString, DomainCounter paramDomainCounter) {
    this.realmCounter = realmCounter;
    this.id = paramString;
    this.domainCounter = paramDomainCounter;
  }
}
