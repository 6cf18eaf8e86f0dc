ar.remove([{id: "m2"}]);
