package app.weather

/** Solar wind speed of the V2 aurora feed: a reading with its colour and dates, as Bt. */
typealias Speed = Bt
